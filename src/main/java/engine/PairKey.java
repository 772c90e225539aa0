/*
 * Pairs a string id with a signature Key so the two act as one cache key. The digest takes the
 * id's UTF-8 bytes before the signature's bytes, and equals and hashCode use both values.
 */
package engine;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/** A class to combine a {@link Key} and an arbitrary id. */
public class PairKey implements Key {
  public final String id;
  public final Key signature;

  public PairKey(String id, Key signature) {
    this.id = id;
    this.signature = signature;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
    // The id goes first, so swapping the order would change every digest.
    messageDigest.update(id.getBytes("UTF-8"));
    signature.updateDiskCacheKey(messageDigest);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || PairKey.class != o.getClass()) {
      return false;
    }

    PairKey other = (PairKey) o;
    if (!id.equals(other.id)) {
      return false;
    }
    if (!signature.equals(other.signature)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same 31-based combination as EngineKey, which keeps equal pairs hashing equally.
    int result = id.hashCode();
    result = 31 * result + signature.hashCode();
    return result;
  }
}
