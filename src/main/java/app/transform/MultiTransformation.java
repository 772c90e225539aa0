/*
 * Chains several Transformation steps into one. Each step receives the previous step's output, and
 * intermediate resources are recycled as soon as they are replaced. getId joins the ids of all
 * steps and caches the result.
 */
package app.transform;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import engine.Resource;

public class MultiTransformation<T> implements Transformation<T> {
    public final Collection<? extends Transformation<T>> transformations;
    public String id;

    @SafeVarargs
    public MultiTransformation(Transformation<T>... transformationArr) {
        // An empty chain is rejected, so transform always runs at least one step.
        if (transformationArr.length < 1) {
            throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
        }
        this.transformations = Arrays.asList(transformationArr);
    }

    public MultiTransformation(Collection<? extends Transformation<T>> transformationCollection) {
        if (transformationCollection.size() < 1) {
            throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
        }
        // The collection is stored as given, not copied.
        this.transformations = transformationCollection;
    }

    @Override
    public Resource<T> transform(Resource<T> resource, int i, int i2) {
        Iterator<? extends Transformation<T>> iterator = this.transformations.iterator();
        Resource<T> resource2 = resource;
        while (iterator.hasNext()) {
            // With steps A then B on input r: A yields r1, then B yields r2 and r1 is recycled.
            // The input r itself is never recycled here.
            Resource<T> transform2 = iterator.next().transform(resource2, i, i2);
            // Recycle intermediate results that are neither the input nor the new output
            if (!(resource2 == null || resource2.equals(resource) || resource2.equals(transform2))) {
                resource2.recycle();
            }
            resource2 = transform2;
        }
        return resource2;
    }

    @Override
    public String getId() {
        // Computed once, so a collection changed after the first call keeps the old id.
        if (this.id == null) {
            StringBuilder sb = new StringBuilder();
            for (Transformation<T> id : this.transformations) {
                sb.append(id.getId());
            }
            this.id = sb.toString();
        }
        return this.id;
    }
}
