package com.obraren.sceneadsdk.WinningDialog;

import com.obraren.sceneadsdk.signInDialog.SignInDialog;

/**
 * The general winning dialog: shows its configString like SignInDialog.
 */
public class GeneralWinningDialog extends SignInDialog {
}
