// Stand-in for the payment plugin's answer (a billing service, not rebuilt here).
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
