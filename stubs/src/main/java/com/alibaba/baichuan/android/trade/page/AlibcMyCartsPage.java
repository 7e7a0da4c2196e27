// Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan): the user's cart.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyCartsPage extends AlibcBasePage {
}
