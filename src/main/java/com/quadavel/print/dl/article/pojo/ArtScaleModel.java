/*
 * Holds one package-private float named device and has no methods.
 */
package com.quadavel.print.dl.article.pojo;

public class ArtScaleModel
{
    float device;
}
