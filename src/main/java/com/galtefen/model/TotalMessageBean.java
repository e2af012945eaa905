/*
 * Holds a reply made of a boolean state flag and an Info block of count and rate figures. The
 * figures are kept as strings, so they are shown exactly as received with no parsing. Counts start
 * as "0" and rates as "0.00", so a field the reply never sets still shows a value.
 */
package com.galtefen.model;

public class TotalMessageBean {
    public boolean state;
    public Info info;
     /**
      * A static nested class, so an Info can be created without an outer TotalMessageBean.
      */
     public static class Info{
         public String zongshu = "0";//样本总数目
         public String zong_shoulushu = "0";//总收录数目
         public String wei_shoulushu = "0";//未收录数目
         public String shoululv = "0.00";//收录率
         public String baidu_shoulushu = "0";//百度收录数目
         public String baidu_shoululv = "0.00";//百度收录率
         public String haoshou_shoulushu = "0";//好搜收录数目
         public String haosou_shoululv = "0.00";//好搜收录率
         public String shenma_shoulushu = "0";//神马收录数目
         public String shenma_shoululv = "0.00";//神马收录率
         public String sogou_shoulushu = "0";//搜狗收录数目
         public String sogou_shoululv = "0.00";//搜狗收录率

         /**
          * Each getter returns its field as stored. There are no setters, so writers assign the
          * public fields directly. The getter names follow the field names exactly, including
          * getHaoshou_shoulushu beside getHaosou_shoululv.
          */
         public String getZongshu() {
             return zongshu;
         }

         public String getZong_shoulushu() {
             return zong_shoulushu;
         }

         public String getShoululv() {
             return shoululv;
         }

         public String getBaidu_shoulushu() {
             return baidu_shoulushu;
         }

         public String getBaidu_shoululv() {
             return baidu_shoululv;
         }

         public String getHaoshou_shoulushu() {
             return haoshou_shoulushu;
         }

         public String getHaosou_shoululv() {
             return haosou_shoululv;
         }

         public String getShenma_shoulushu() {
             return shenma_shoulushu;
         }

         public String getShenma_shoululv() {
             return shenma_shoululv;
         }
         /**
          * Unlike the other fields, tongji_url has no default, so getTongji_url returns null until
          * it is assigned.
          */
         public String tongji_url;

         public String getTongji_url() {
             return tongji_url;
         }

         public String getSogou_shoulushu() {
             return sogou_shoulushu;
         }

         public String getSogou_shoululv() {
             return sogou_shoululv;
         }

         public String getWei_shoulushu() {
             return wei_shoulushu;
         }
     }

}
