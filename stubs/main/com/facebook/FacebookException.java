// Stand-in for the Facebook SDK class of this name, with only what ForestSpiritActivity calls: no sign-in service is here.
package com.facebook;

public class FacebookException extends RuntimeException {
}
