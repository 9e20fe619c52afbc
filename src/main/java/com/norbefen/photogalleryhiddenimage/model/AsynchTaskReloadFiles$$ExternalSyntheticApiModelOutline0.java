/*
 * Declares a final class with no fields or methods, so it holds no state.
 */
package com.norbefen.photogalleryhiddenimage.model;

public final class AsynchTaskReloadFiles$$ExternalSyntheticApiModelOutline0 {
}
