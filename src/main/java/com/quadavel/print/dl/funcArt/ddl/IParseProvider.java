/*
 * Declares a source that yields one article model object when parse() is called.
 */
package com.quadavel.print.dl.funcArt.ddl;

import com.quadavel.print.dl.article.pojo.ArtDefault;

public interface IParseProvider {
    ArtDefault.Obj parse();
}
