/*
 * A Glide Encoder specialised for writing Resource values of T.
 */
package app.transform;

import com.bumptech.glide.load.Encoder;

import engine.Resource;

public interface ResourceEncoder<T> extends Encoder<Resource<T>> {
}
