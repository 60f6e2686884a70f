/*
 * Holds the parameters returned for starting a payment. One HuaweiPayData carries amount,
 * currency, country, merchant and product details, a request id, a channel, a catalog, a signature
 * and URL fields. The accessors copy nothing and check nothing: each getter returns whatever its
 * setter last stored, or null or 0 when nothing was set. amount is kept as a String, so any
 * arithmetic on it needs parsing first.
 */
package com.zenroro.club.sv.bean.http.pay;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class HuaweiPayResponse extends HttpBaseResponse {
    private HuaweiPayData data;

    public HuaweiPayData getData() {
        return data;
    }

    public void setData(HuaweiPayData data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so code that builds one needs an enclosing response, as in
     * response.new HuaweiPayData().
     */
    public class HuaweiPayData {

        /**
         * Stored as text rather than a number, so its formatting, such as the number of decimal
         * places, stays exactly as set. Convert it explicitly before comparing or adding amounts.
         */
        private String amount;
        private int applicationID;
        private String country;
        private String currency;
        private String extReserved;
        private String merchantId;
        private String merchantName;
        private String productDesc;
        private String productName;
        private String requestId;
        private int sdkChannel;
        private String serviceCatalog;
        /**
         * sign is stored alongside the other fields, and nothing in this class verifies it against
         * them.
         */
        private String sign;
        private String url;
        private String urlVer;

        public String getAmount() {
            return amount;
        }

        public int getApplicationID() {
            return applicationID;
        }

        public String getCountry() {
            return country;
        }

        public String getCurrency() {
            return currency;
        }

        public String getExtReserved() {
            return extReserved;
        }

        public String getMerchantId() {
            return merchantId;
        }

        public String getMerchantName() {
            return merchantName;
        }

        public String getProductDesc() {
            return productDesc;
        }

        public String getProductName() {
            return productName;
        }

        public String getRequestId() {
            return requestId;
        }

        public int getSdkChannel() {
            return sdkChannel;
        }

        public String getServiceCatalog() {
            return serviceCatalog;
        }

        public String getSign() {
            return sign;
        }

        public String getUrl() {
            return url;
        }

        public String getUrlVer() {
            return urlVer;
        }


        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setApplicationID(int applicationID) {
            this.applicationID = applicationID;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setExtReserved(String extReserved) {
            this.extReserved = extReserved;
        }

        public void setMerchantName(String merchantName) {
            this.merchantName = merchantName;
        }

        /**
         * Writes merchantId, which is read back through getMerchantId. This is the only method in
         * the class that sets that field.
         */
        public void setMerchantld(String merchantId) {
            this.merchantId = merchantId;
        }

        public void setProductDesc(String productDesc) {
            this.productDesc = productDesc;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public void setSdkChannel(int sdkChannel) {
            this.sdkChannel = sdkChannel;
        }

        public void setServiceCatalog(String serviceCatalog) {
            this.serviceCatalog = serviceCatalog;
        }


        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUrlVer(String urlVer) {
            this.urlVer = urlVer;
        }

    }
}
