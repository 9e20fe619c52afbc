/*
 * An empty final class in the activities package, with no fields or methods.
 */
package com.norbefen.photogalleryhiddenimage.activities;

public final class AlbumPhotosActivity$$ExternalSyntheticApiModelOutline0 {}
