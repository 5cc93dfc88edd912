/*
 * Product price callback: success carries billing-library SkuDetails, successNew carries
 * ProductDetails, and fail carries error text; AstGamePlatform only stores and returns it.
 */
package com.brarorio.ast.hwsdk.listener;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public abstract class GoodsInfoListener {
    public abstract void success(List<SkuDetails> detailsList);
    public abstract void successNew(List<ProductDetails> productDetails);

    public abstract void fail(String error);
}
