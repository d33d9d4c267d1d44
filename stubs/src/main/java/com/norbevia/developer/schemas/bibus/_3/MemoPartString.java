// Stand-in for the platform's web-service type MemoPartString (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Mail part made of text.
 */
public class MemoPartString extends MemoPart {

    private String name;
    private String text;

    public MemoPartString() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
