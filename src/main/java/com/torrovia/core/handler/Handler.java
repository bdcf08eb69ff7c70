/*
 * Base class for bridge handlers, which HandlerManager creates reflectively and initialises
 * through init before Run is called. Run receives the message data and the response to answer
 * through.
 */
package com.torrovia.core.handler;

import android.app.Activity;

import com.torrovia.core.WResponse;
import com.torrovia.core.WVJBWebViewClient;

import java.lang.reflect.Method;

import org.xwalk.core.XWalkView;

public abstract class Handler {

    protected Activity activity;
    protected XWalkView webView;
    protected WVJBWebViewClient wvjbWebViewClient;

    public void init(Activity activity, XWalkView webView,WVJBWebViewClient wvjbWebViewClient) {
        this.activity = activity;
        this.webView = webView;
        this.wvjbWebViewClient = wvjbWebViewClient;
    }

    public abstract void Run(Object data, WResponse response);

    /**
     * Parameter types come from the runtime classes of the arguments, so the target method must
     * declare those exact classes. A null argument throws NullPointerException.
     */
    public void call(String name,Object... args) throws Exception{
        Class[] ptype = new Class[args.length];
        for(int i =0;i < args.length;i ++){
            ptype[i] = args[i].getClass();
        }
        Method method =
                getClass().getMethod(name,ptype);
        method.invoke(this,args);
    }

    /**
     * Matches only a public method declared as (Object, WResponse).
     */
    public void call(String name,Object data, WResponse response) throws Exception{
        Method method =
                getClass().getMethod(name,Object.class,WResponse.class);
        method.invoke(this,data,response);
    }

}
