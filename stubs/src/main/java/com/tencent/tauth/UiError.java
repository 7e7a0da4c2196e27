// Stand-in for the Tencent QQ open SDK (com.tencent.tauth): an error from QQ. The stand-in never fails.
package com.tencent.tauth;

public class UiError {
}
