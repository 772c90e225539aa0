/*
 * Identifies one image load for caching by combining a source id, a signature key, the target size
 * and the ids of up to six optional components. equals and hashCode compare all of these,
 * including the transcoder. updateDiskCacheKey feeds the digest only the signature, the id, the
 * size and the ids of the decoder, encoder, transformation, options and extras. getPairKey lazily
 * builds a key from just the id and the signature. hashCode and toString cache their results in
 * mutable fields.
 */
package engine;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Encoder;
import app.transform.ResourceDecoder;
import app.transform.ResourceEncoder;
import app.transform.Transformation;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class EngineKey implements Key {

  /** String that will be used as a placeholder for the ids of unset components. */
  public static final String EMPTY = "";
  /**
   * Every method dereferences id and signature, so neither may be null; the other components may
   * be null.
   */
  public final String id;
  public final Key signature;
  public final int width;
  public final int height;
  public final ResourceDecoder decoder;
  public final ResourceDecoder encoder;
  public final Transformation transformation;
  public final ResourceEncoder options;
  public final ResourceTranscoder metadata;
  public final Encoder extras;

  /**
   * Built on the first call and then reused, so repeated calls return the same instance.
   */
  public Key pairKey;
  /**
   * Zero means the hash has not been computed yet, so a key whose hash works out to exactly 0 is
   * recomputed on each call.
   */
  public int hash;
  public String cachedString;

  public EngineKey(String id, Key signature, int width, int height, ResourceDecoder decoder, ResourceDecoder encoder,
           Transformation transformation, ResourceEncoder options, ResourceTranscoder metadata,
           Encoder extras) {
    this.id = id;
    this.signature = signature;
    this.width = width;
    this.height = height;
    this.decoder = decoder;
    this.encoder = encoder;
    this.transformation = transformation;
    this.options = options;
    this.metadata = metadata;
    this.extras = extras;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
    // Width and height are packed as two 4-byte big-endian ints; for example, 100x200 gives 00 00
    // 00 64 00 00 00 C8.
    byte[] dimensions = ByteBuffer.allocate(8).putInt(width).putInt(height).array();
    // The order matters, because feeding the same values in a different order produces a different
    // digest.
    signature.updateDiskCacheKey(messageDigest);
    messageDigest.update(id.getBytes("UTF-8"));
    messageDigest.update(dimensions);
    // A missing component contributes EMPTY in place of its id.
    messageDigest.update((decoder != null ? decoder.getId() : EMPTY).getBytes("UTF-8"));
    messageDigest.update((encoder != null ? encoder.getId() : EMPTY).getBytes("UTF-8"));
    messageDigest.update((transformation != null ? transformation.getId() : EMPTY).getBytes("UTF-8"));
    messageDigest.update((options != null ? options.getId() : EMPTY).getBytes("UTF-8"));
    messageDigest.update((extras != null ? extras.getId() : EMPTY).getBytes("UTF-8"));
  }

  public Key getPairKey() {
    if (pairKey == null) {
      pairKey = new PairKey(id, signature);
    }
    return pairKey;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires an exact class match, so an instance of a subclass never equals an EngineKey.
    if (o == null || EngineKey.class != o.getClass()) {
      return false;
    }

    EngineKey other = (EngineKey) o;

    if (!id.equals(other.id)) {
      return false;
    }
    if (!signature.equals(other.signature)) {
      return false;
    }
    if (height != other.height) {
      return false;
    }
    if (width != other.width) {
      return false;
    }

    // The XOR is true when exactly one side is null. When both sides are null, the id check below
    // is skipped. Components are compared by getId, not by identity.
    if ((transformation == null) ^ (other.transformation == null)) {
      return false;
    }
    if (transformation != null && !transformation.getId().equals(
      other.transformation.getId())) {
      return false;
    }

    if ((encoder == null) ^ (other.encoder == null)) {
      return false;
    }
    if (encoder != null && !encoder.getId().equals(other.encoder.getId())) {
      return false;
    }

    if ((decoder == null) ^ (other.decoder == null)) {
      return false;
    }
    if (decoder != null && !decoder.getId().equals(other.decoder.getId())) {
      return false;
    }

    if ((options == null) ^ (other.options == null)) {
      return false;
    }
    if (options != null && !options.getId().equals(other.options.getId())) {
      return false;
    }

    if ((metadata == null) ^ (other.metadata == null)) {
      return false;
    }
    if (metadata != null && !metadata.getId().equals(other.metadata.getId())) {
      return false;
    }

    if ((extras == null) ^ (other.extras == null)) {
      return false;
    }
    return extras == null || extras.getId().equals(other.extras.getId());
  }

  @Override
  public int hashCode() {
    // Combines the same fields as equals with a multiplier of 31, using component ids, so keys
    // that are equal under equals get equal hashes.
    if (hash == 0) {
      hash = id.hashCode();
      hash = 31 * hash + signature.hashCode();
      hash = 31 * hash + width;
      hash = 31 * hash + height;
      hash = 31 * hash + (decoder != null ? decoder.getId().hashCode() : 0);
      hash = 31 * hash + (encoder != null ? encoder.getId().hashCode() : 0);
      hash = 31 * hash + (transformation != null ? transformation.getId().hashCode() : 0);
      hash = 31 * hash + (options != null ? options.getId().hashCode() : 0);
      hash = 31 * hash + (metadata != null ? metadata.getId().hashCode() : 0);
      hash = 31 * hash + (extras != null ? extras.getId().hashCode() : 0);
    }
    return hash;
  }

  @Override
  public String toString() {
    // Built once; later calls return the cached string.
    if (cachedString == null) {
      cachedString = "EngineKey{" + id + '+' + signature + "+[" + width + 'x' + height + "]+" + '\''
          + (decoder != null ? decoder.getId() : EMPTY) + '\'' + '+' + '\''
          + (encoder != null ? encoder.getId() : EMPTY) + '\'' + '+' + '\''
          + (transformation != null ? transformation.getId() : EMPTY) + '\'' + '+' + '\''
          + (options != null ? options.getId() : EMPTY) + '\'' + '+' + '\'' + (metadata != null ? metadata.getId() : EMPTY)
          + '\'' + '+' + '\'' + (extras != null ? extras.getId() : EMPTY) + '\'' + '}';
    }
    return cachedString;
  }
}
