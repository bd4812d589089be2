/*
 * Implements IParseProvider with a parse method that always returns null.
 */
package com.quadavel.print.dl.funcArt.ddl;

import com.quadavel.print.dl.article.pojo.ArtDefault;

public class TableParseProvider implements IParseProvider {

    @Override
    public ArtDefault.Obj parse() {
        return null;
    }
}
