/* Stands in for ZBar's native iconv library, which QRActivity loads with
 * System.loadLibrary("iconv") before building a scanner. The scanner here is Java
 * (stubs/zbar, on ZXing), so the library needs no functions; the build compiles this
 * file with gcc -shared into target/native/libiconv.so. */
