/*
 * Layout listener that acts only when maxRows is 1900. It tracks a pending flag across results:
 * the flag is set when cmd is below toY, and the next result where cmd reaches toY hides the soft
 * inputs.
 */
package com.calbeza.android.simple.app;

class ScrollListener implements ResultListener{
		final StartupController owner;
		
		ScrollListener(StartupController controller){
			owner=controller;
		}

		@Override
		public void onResult(int code, int cmd, int toX, int  toY) {
			if (MainConfig.deviceInfo.maxRows==1900){
				// Example: cmd 100 with toY 300 sets pending; a later call with cmd 300 and toY
				// 300 hides the inputs and clears the flag.
				if (owner.settings.pending&&cmd>=toY){
					//隐藏软键盘
					owner.settings.hideSoftInputs();
					owner.settings.pending=false;
				}else{
					owner.settings.pending=false;
					if (cmd<toY){
						owner.settings.pending=true;
					}
				}
			}
		}
	}
