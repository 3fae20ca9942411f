/*
 * Parses the product list reply with Gson into nested beans: the portal's return code, then the
 * service reply, then its response holding the list of product ids. The outer levels have setters,
 * so code can also build a reply or swap in a list by hand. Reaching a product id means checking
 * each level for null, since a JSON object missing from the reply leaves its field null.
 */
package com.pelsavio.directpass.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * The products the licence service sells through the store: the portal's return code and the
 * service's own reply with the product list.
 */
public class GetProductInfoListResponse {
    private String returncode;
    private GetProductInfoListResponseBean GetProductInfoListResponse;

    /**
     * Builds a new Gson on each call; null or empty input returns null, and malformed JSON throws
     * JsonSyntaxException.
     */
    public static GetProductInfoListResponse objectFromData(String str) {
        return new Gson().fromJson(str, GetProductInfoListResponse.class);
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

    public GetProductInfoListResponseBean getGetProductInfoListResponse() {
        return GetProductInfoListResponse;
    }

    public void setGetProductInfoListResponse(GetProductInfoListResponseBean getProductInfoListResponse) {
        this.GetProductInfoListResponse = getProductInfoListResponse;
    }

    public static class GetProductInfoListResponseBean {
        /**
         * Filled by parsing but has no getter, so the service's own code can't be read through
         * this class.
         */
        private String ReturnCode;
        private ResponseBean Response;

        public ResponseBean getResponse() {
            return Response;
        }

        public void setResponse(ResponseBean response) {
            this.Response = response;
        }

        public static class ResponseBean {
            /**
             * Null when the reply has no list; an empty JSON array gives an empty list instead.
             */
            private List<ProductInfoListBean> ProductInfoList;

            public List<ProductInfoListBean> getProductInfoList() {
                return ProductInfoList;
            }

            public void setProductInfoList(List<ProductInfoListBean> productInfoList) {
                this.ProductInfoList = productInfoList;
            }

            public static class ProductInfoListBean {
                private String ProductID;

                public String getProductID() {
                    return ProductID;
                }
            }
        }
    }
}
