// Stand-in for the scene SDK's ad listener adapter under its obfuscated name (ad serving, not in the
// first commit): empty callbacks of b.c.
package com.obraren.sceneadsdk.ad.d;

public class b implements com.obraren.sceneadsdk.b.c {
    @Override
    public void a() {
    }

    @Override
    public void a(String msg) {
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
    }

    @Override
    public void d() {
    }

    @Override
    public void e() {
    }

    @Override
    public void f() {
    }

    @Override
    public void g() {
    }
}
