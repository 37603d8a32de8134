/*
 * Base for user and login callbacks with empty default handlers, so subclasses override only what
 * they handle.
 */
package com.jaltano.wallpaper.login.iapi;

public abstract class UserCallback {
    public void onSuccess(){

    }

    public void onFail(String errorMessage){

    }

    public void updateUserView(){

    }

    public void onLoginCancel(){

    }
}
