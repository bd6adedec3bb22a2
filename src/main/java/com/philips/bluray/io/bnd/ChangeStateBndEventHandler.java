package com.philips.bluray.io.bnd;

import com.philips.bluray.logger.Log;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Binding Unit Data Area 의 읽혀짐에 관련한 등록 상태의 변경 시에
 * 발행된 이벤트를 처리하는 오리진 클라스.
 *
 * 이 클라스로 받는 상태변경 이벤트를 바탕으로,
 * Binding Unit Data Area 의 읽고 쓰기 속도를 설정하게 된다.
 *
 */
public class ChangeStateBndEventHandler{
	/**
	 * Binding Unit 읽고 쓰기 속도의 레벨 2로 판단하는 바이트 단위의 스레쇼루드.
	 * 실장에 따라 관용적인 값을 설정할 것.
	 */
	private final static int SPEED_LEVEL2 = 16000000;

	/**
	 * Binding Unit 읽고 쓰기 속도의 레벨 3으로 판단하는 바이트 단위의 스레쇼루드.
	 * 실장에 따라 관용적인 값을 설정할 것.
 	 */
	private final static int SPEED_LEVEL3 = 32000000;

	/**
	 * Binding Unit 읽고 쓰기 속도의 레벨 4로 판단하는 바이트 단위의 스레쇼루드.
	 * 실장에 따라 관용적인 값을 설정할 것.
     */
	private final static int SPEED_LEVEL4 = 48000000;

	/**
	 * 이 클라스자신의 Entity Name.
	 */
	private final static String ENTNAME = ChangeStateBndEventHandler.class.getName();

	/**
	 * 이벤트를 받을때 호출.
	 *
	 * @param speed 해당 이벤트에 포함 되어 있는 스피드 정보(Binding Unit 읽고 쓰기 속도).
 	 */
	public final static void postEvent(int speed) {

		Log.info(ENTNAME, new StringBuffer().append("Evt, speed = ").append(speed).toString());

		// Speed 0 gives level 0 and anything below 16000000, negatives included, gives level 1.
		// Level 4 is tested before 3 and 2, so each speed falls in exactly one band.
		if(speed == 0) {
			// speed == 0 이면 레벨 0 을 설정한다.

			setLocalStorageLevel(0);
		} else if (speed < SPEED_LEVEL2 ) {
			// 현재 speed가 speed_threshold2보다 작다면 "safe" 레벨
			setLocalStorageLevel(1);
		} else if (speed >= SPEED_LEVEL4  ) {
			// speed_threshold4 이상이면 레벨 4
			setLocalStorageLevel(4);
		} else if (speed >= SPEED_LEVEL3  ) {
			// speed_threshold3 이상이면 레벨 3
			setLocalStorageLevel(3);
		} else if (speed >= SPEED_LEVEL2 ) {
			// speed_threshold2 이상이면 레벨 2
			setLocalStorageLevel(2);
		}
	}

	/**
	 * The level is stored as the system property bluray.localstorage.level, which
	 * BindingunitDataArea logs when directory creation fails.
	 */
	private static void setLocalStorageLevel(final int level) {
		AccessController.doPrivileged(
			new PrivilegedAction () {
				public Object run() {
					return System.setProperty("bluray.localstorage.level", "" + level);
				}
			}
		);
	}

	private final static native void initIDs();

	static {
		// This runs once when the class is loaded, before any postEvent call.
		initIDs();
	}
}
