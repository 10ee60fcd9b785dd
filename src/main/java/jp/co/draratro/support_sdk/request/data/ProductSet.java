/*
 * Collects ProductInfo blocks into productSet data, serialized as a products array in which each
 * product follows the same field rules. The constructor copies the list, so products added to the
 * builder after build() do not change the built set.
 */
package jp.co.draratro.support_sdk.request.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProductSet extends BaseRequestData {

    public static class Builder extends BaseDataBuilder<ProductSet> {

        private List<ProductInfo> products = new ArrayList<>();

        public Builder addProduct(ProductInfo product) {
            products.add(product);
            return this;
        }

        @Override
        protected ProductSet create() {
            return new ProductSet(this.products);
        }
    }

    @SerializedName("products") private final List<ProductInfo> products;

    protected ProductSet(List<ProductInfo> products) {
        super("productSet");
        this.products = new ArrayList<>(products);
    }
}
