// Stand-in for the Facebook SDK class of this name, with only what ForestSpiritActivity calls: no sign-in service is here.
package com.facebook.login;

public class LoginResult {
}
