/*
 * Answers two questions about sibling products named by short keys: whether a key is in a fixed
 * list, and whether the Android package mapped to a key is installed on the device.
 * isProductInstalled turns the key into a package name and passes it to isPackageInstalled, which
 * asks the PackageManager.
 */
package cn.sylatec.library.jsbridge.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductAppChecker {
    private static boolean isPackageInstalled(Context context, String packageName){
        if(packageName == null){
            return false;
        }
        if("".equals(packageName)){
            return false;
        }
        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // is the only signal used; the returned info is ignored.
        try{
            context.getPackageManager().getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Matching is exact and case-sensitive, unlike isProductInstalled, and the list is rebuilt on
     * each call.
     */
    public static boolean isKnownProduct(String productName){
        List<String> list = new ArrayList<String>();
        list.add("medtime");
        list.add("aspirin");
        list.add("aspirinpro");
        list.add("drugs");
        list.add("idxyer");
        list.add("inderal");
        list.add("postgraduate");
        list.add("keflex");
        list.add("textbook");

        return list.contains(productName);
    }
    
    public static boolean isProductInstalled(Context context,String productName){
        if(TextUtils.isEmpty(productName)){
            return false;
        }

        // Stays null for keys with no mapping, such as aspirinpro, and isPackageInstalled then
        // returns false.
        String packageName = null;

        if("medtime".equalsIgnoreCase(productName)){
            packageName = "cn.sylatec.medtime";
        }else if("aspirin".equalsIgnoreCase(productName)){
            packageName = "cn.sylatec.android.aspirin";
        }else if("drugs".equalsIgnoreCase(productName)){
            packageName = "cn.sylatec.medicinehelper";
        }else if("idxyer".equalsIgnoreCase(productName)){
            packageName = "cn.sylatec.idxyer";
        }else if("inderal".equalsIgnoreCase(productName)){
            packageName = "cn.sylatec.inderal";
        }else if("postgraduate".equalsIgnoreCase(productName)){
            packageName = "cn.sylatec.postgraduate";
        }else if("keflex".equalsIgnoreCase(productName)){
            packageName = "cn.sylatec.keflex";
        }else if("textbook".equalsIgnoreCase(productName)){
            packageName = "cn.sylatec.textbook";
        }

        return isPackageInstalled(context,packageName);

    }
}
