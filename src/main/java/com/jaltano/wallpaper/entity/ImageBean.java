/*
 * An empty serializable type that has only a no-argument constructor and no fields.
 */
package com.jaltano.wallpaper.entity;

import java.io.Serializable;

public class ImageBean implements Serializable {

    public ImageBean() {    }
}
