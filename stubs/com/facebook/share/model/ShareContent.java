// Stand-in for the Facebook SDK's ShareContent (no Facebook app or server here).
package com.facebook.share.model;

public abstract class ShareContent {
}
