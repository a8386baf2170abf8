/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.quavovo.kushow.model.video;

public class MvObject {
}
