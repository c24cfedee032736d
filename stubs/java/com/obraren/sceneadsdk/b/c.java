// Stand-in for the scene SDK's ad listener under its obfuscated name (ad serving, not in the first
// commit): a() loaded, a(String) failed, b() shown, c() show failed, d() clicked, e() closed,
// f() video finished, g() reward.
package com.obraren.sceneadsdk.b;

public interface c {
    void a();

    void a(String msg);

    void b();

    void c();

    void d();

    void e();

    void f();

    void g();
}
