/*
 * Declares an empty class with no fields or methods; an instance carries nothing but its type.
 */
package com.quadavel.print.dl.pojo.resp;

public class DocInfoResp {
}
