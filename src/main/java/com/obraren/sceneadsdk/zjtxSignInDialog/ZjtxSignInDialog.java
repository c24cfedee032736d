package com.obraren.sceneadsdk.zjtxSignInDialog;

import com.obraren.sceneadsdk.signInDialog.SignInDialog;

/**
 * The sign-in dialog of type 1: shows its configString like SignInDialog.
 */
public class ZjtxSignInDialog extends SignInDialog {
}
