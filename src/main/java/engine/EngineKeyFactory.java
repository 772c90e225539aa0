/*
 * Builds EngineKey instances from the load parameters, passing each argument through unchanged and
 * in the same order.
 */
package engine;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Encoder;
import app.transform.ResourceDecoder;
import app.transform.ResourceEncoder;
import app.transform.Transformation;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public class EngineKeyFactory {
  /**
   * No argument is checked here, so id and signature must still be non-null for the key's methods
   * to work.
   */
  public EngineKey create(String id, Key signature, int width, int height,
           ResourceDecoder decoder, ResourceDecoder encoder,
           Transformation transformation, ResourceEncoder options, ResourceTranscoder metadata, Encoder extras) {
    return new EngineKey(id, signature, width, height, decoder, encoder, transformation, options, metadata,
        extras);
  }
}
