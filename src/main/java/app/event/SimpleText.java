/*
 * Serializable wrapper holding one text string with a plain getter and setter.
 */
package app.event;

import java.io.Serializable;

public class SimpleText implements Serializable {

    private String text;

    public String getText () {
        return this.text;
    }

    public void setText (String text){
        this.text = text;
    }
}
