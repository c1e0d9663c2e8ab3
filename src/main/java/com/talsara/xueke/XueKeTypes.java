/*
 * Supplies two fixed lists of Chinese subject labels through static methods, each building a fresh
 * list on every call, so no state is shared between calls.
 */
package com.talsara.xueke;

import java.util.ArrayList;

/**
 * Has no fields, so the two methods are independent and may be called in any order.
 */
public class XueKeTypes
{
    //获取学科专业
    public static ArrayList<String> getXueKeType()
    {
        // Entries keep their insertion order, giving callers 37 labels indexed 0 to 36, with the
        // electrical/electronics label first.
        ArrayList<String> xuKeType=new ArrayList<String>();
        xuKeType.add("电技术、电子技术");
        xuKeType.add("工程技术");
        xuKeType.add("自然科学");
        xuKeType.add("生物科学");
        xuKeType.add("地球科学");
        xuKeType.add("医药、卫生");
        xuKeType.add("数学");
        xuKeType.add("化学工业");
        xuKeType.add("土木建筑工程");
        xuKeType.add("经济、经济学");
        xuKeType.add("机械工程、机器制造");
        xuKeType.add("文化、科学、教育、体育");
        xuKeType.add("历史、历史学");
        xuKeType.add("化学");
        xuKeType.add("运输工程");
        xuKeType.add("农业科学");
        xuKeType.add("物理学");
        xuKeType.add("文学");
        xuKeType.add("语言、文字学");
        xuKeType.add("哲学");
        xuKeType.add("能源学、动力工程");
        xuKeType.add("金属工艺、金属加工");
        xuKeType.add("力学");
        xuKeType.add("食品工业");
        xuKeType.add("轻工业、手工业及生活供应技术");
        xuKeType.add("天文学");
        xuKeType.add("冶金学");
        xuKeType.add("政治、社会生活");
        xuKeType.add("社会科学");
        xuKeType.add("军事、军事学");
        xuKeType.add("综合性图书");
        xuKeType.add("艺术");
        xuKeType.add("矿业工程");
        xuKeType.add("法律、法学");
        xuKeType.add("金属学(物理冶金)");
        xuKeType.add("无神论、宗教学");
        xuKeType.add("马克思列宁主义、毛泽东思想");
        // The caller owns the returned list; changing it does not affect what later calls return.
        return xuKeType;
    }

    //获取学科类别
    public  static ArrayList<String> getDBXueKeType()
    {
        // Holds 19 coarser labels. Some text, such as 数学 and 工程技术, also appears in getXueKeType,
        // but the two lists are not index-aligned.
        ArrayList<String> dbXuKeType=new ArrayList<String>();
        dbXuKeType.add("数学");
        dbXuKeType.add("生物");
        dbXuKeType.add("物理");
        dbXuKeType.add("综合");
        dbXuKeType.add("医学");
        dbXuKeType.add("人文与社会科学");
        dbXuKeType.add("化学与化工");
        dbXuKeType.add("工程技术");
        dbXuKeType.add("经济");
        dbXuKeType.add("材料科学");
        dbXuKeType.add("自动化");
        dbXuKeType.add("航空航天");
        dbXuKeType.add("计算机");
        dbXuKeType.add("军事");
        dbXuKeType.add("图书情报");
        dbXuKeType.add("地理");
        dbXuKeType.add("天文");
        dbXuKeType.add("环境科学");
        dbXuKeType.add("通讯与信息科学");
        return dbXuKeType;
    }
}
