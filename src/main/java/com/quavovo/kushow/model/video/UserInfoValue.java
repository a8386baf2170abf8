package com.quavovo.kushow.model.video;

/**
 * 设置个人资料判断存储基类
 */
public class UserInfoValue {

    //是否被编辑
    public boolean isEdit;

    //是否提交
    public boolean isSubmit;

    //是否提交成功
    public boolean isSubmitSuccess;

    //提交失败原因的提示ID
    public int submitErrorCode;

    //用户提交的是什么操作
    public String actionName;


}
