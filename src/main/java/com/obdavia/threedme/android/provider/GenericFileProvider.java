/*
 * Extends FileProvider without adding anything, giving the app its own provider class.
 */
package com.obdavia.threedme.android.provider;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
