// Stand-in for the scene SDK's interactive ("hudong") ad listener under its obfuscated name (ad serving,
// not in the first commit): a() clicked, b() shown, a(ad) loaded, a(String) failed.
package com.obraren.sceneadsdk.hudong_ad.b;

public interface b {
    void a();

    void b();

    void a(com.obraren.sceneadsdk.hudong_ad.data.a ad);

    void a(String msg);
}
