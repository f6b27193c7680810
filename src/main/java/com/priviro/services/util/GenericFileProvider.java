/*
 * Empty FileProvider subclass, so the manifest can declare its own provider class.
 */
package com.priviro.services.util;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
