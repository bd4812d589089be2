package com.quadavel.print.dl.pojo.resp;

/**
 * Company (partner) the signed-in user belongs to, as v1/user/company/basicInfo.json returns it.
 * No screen reads a field of it yet, so it declares none; Gson skips what the server sends.
 */
public class CloudPartnerModel {
}
