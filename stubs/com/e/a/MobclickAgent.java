// Stand-in for the analytics service's agent under the name that the code uses
// (com.e.a.MobclickAgent): the same as com.e.a.b_2, whose members it has.
package com.e.a;

public final class MobclickAgent extends b_2 {

	private MobclickAgent() {
	}
}
