/*
 * Holds the state that the screens of the content flow share: the current product, the picked file
 * type and paths, their upload keys, the remark, the password value and the product image key.
 * Earlier screens set these fields and later screens read them back through this Application
 * object, so the order of the activities decides what is filled in. Nothing here is saved to
 * storage, and each field stays null until it is set.
 */
package com.sm.cust.sj;

import android.app.Application;

import com.sm.cust.sj.bean.Product;
import com.sm.cust.sj.manager.FileUploadManager;
import com.sm.cust.sj.net.NetworkManager;

import java.util.List;

public class SJApplication extends Application {

    private static final String TAG = "SJApplication";

    private Product mCurrentProduct;

    /**
     * Starts as "Unknown", so a check against FILE_TYPE_IMAGE or FILE_TYPE_VIDEO matches neither
     * until a screen sets it.
     */
    private String mCurrentSelectFileType = "Unknown";
    private List<String> mCurrentSelectFiles;

    private String mCurrentSelectFilesKeys;

    private String mCurrentContentRemark;
    /**
     * ContentConfirmActivity sets this to null when no password is wanted, and to the MD5 of the
     * typed password otherwise.
     */
    private String mCurrentContentPassword;

    private String mCurrentProductImageKey;

    @Override
    public void onCreate() {
        super.onCreate();

        NetworkManager.getInstance().init();
        // Gives the upload singleton the application context before any screen runs, so its cache
        // folder and chunk recorder exist before the first upload.
        FileUploadManager.getInstance().init(this);
    }

    public Product getCurrentProduct() {
        return mCurrentProduct;
    }

    public void setCurrentProduct(Product product) {
        mCurrentProduct = product;
    }

    public String getCurrentSelectFileType() {
        return mCurrentSelectFileType;
    }

    public void setCurrentSelectFileType(String type) {
        mCurrentSelectFileType = type;
    }

    public List<String> getCurrentSelectFiles() {
        return mCurrentSelectFiles;
    }

    public void setCurrentSelectFiles(List<String> files) {
        mCurrentSelectFiles = files;
    }

    public String getCurrentContentRemark() {
        return mCurrentContentRemark;
    }

    public void setCurrentContentRemark(String remark) {
        mCurrentContentRemark = remark;
    }

    public String getCurrentContentPassword() {
        return mCurrentContentPassword;
    }

    public void setCurrentContentPassword(String password) {
        mCurrentContentPassword = password;
    }

    public String getCurrentSelectFilesKeys() {
        return mCurrentSelectFilesKeys;
    }

    public void setCurrentSelectFilesKeys(String keys) {
        mCurrentSelectFilesKeys = keys;
    }

    public String getCurrentProductImageKey() {
        return mCurrentProductImageKey;
    }

    public void setCurrentProductImageKey(String key) {
        mCurrentProductImageKey = key;
    }
}
