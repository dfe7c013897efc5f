// Stand-in for the image loader's Md5FileNameGenerator under the short name that the code uses
// (com.d.a.a.a.b.c_2): universal-image-loader's
// com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator.
package com.d.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class c_2 extends Md5FileNameGenerator {
}
