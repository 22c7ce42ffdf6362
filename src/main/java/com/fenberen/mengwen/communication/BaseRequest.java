/*
 * Each new request copies the current Constants.PORTAL into its public portal field.
 */
package com.fenberen.mengwen.communication;

import com.fenberen.mengwen.common.Constants;

public class BaseRequest {
    public String portal;

    public BaseRequest(){
        this.portal= Constants.PORTAL;
    }
}
