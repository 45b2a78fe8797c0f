/*
 * Brand codes pick each screen's per-brand layout, and the file types pick how the preview screen
 * plays the content.
 */
package com.sm.cust.sj.bean;

public class ProductConstant {

    public static final String PRODUCT_BRAND_CTF = "CTF";
    public static final String PRODUCT_BRAND_SIL = "SIL";
    public static final String PRODUCT_BRAND_MNG = "MNG";

    public static final String FILE_TYPE_IMAGE = "image";
    public static final String FILE_TYPE_VIDEO = "video";

}
