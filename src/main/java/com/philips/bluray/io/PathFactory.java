package com.philips.bluray.io;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.dsmcc.JarInfo;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class PathFactory {

	/** 파일 패스의 구분자
	 *  (디렉토리 구선)root_path\\pathname
	 *  (다이렉트 경로)pathname */

	public static String getPath(String path_root, String pathname) {

		// 패스 이름과 경로를 제작한다
		StringBuffer sb = new StringBuffer(path_root);
		sb.append(File.separatorChar);
		// Forward slashes in pathname become the platform separator. The root is used unchanged
		// and one separator is always put between the two.
		sb.append(pathname.replace('/', File.separatorChar));

		return sb.toString();
	}

	/** BD-J near 모드용 vfs를 사용하는 패스
	 *	@param pathname 파일 이름 */
	public static String getPathVfs(String pathname) {
		return getPath(getRootVfs(), pathname);
	}

	/** BD-J emulate/far 모드용 vfs를 사용하는 통칭명으로 되어 있는 패스
	 *	@param fName	BD-J 어플리케이션의 통칭명
	 *	@param fMode	BD-J 어플리케이션의 파일 모드 (1 이면 ".jar" 를 붙인다) */
	public static String getPathVfs(String fName, int fMode) {
		// Only fMode 1 adds ".jar". For example, fName "00001" gives BDMV/JAR/00001.jar, and any
		// other mode gives BDMV/JAR/00001.
		return getPath(getRootVfs(), "BDMV/JAR/" + fName + (fMode == 1 ? ".jar" : ""));
	}

	/** 바인딩 유닛 영역을 사용하는 경로
	 *  @param pathname 파일 이름 */
	public static String getPathBnd(String pathname) {
		return getPath(getRootBnd(), pathname);
	}

	/** 디스크 퍼시스 턴트 영역을 사용하는 패스
	 *	@param pathname 패스의 어트리뷰트 이름 */
	public static String getPathPrs(String pathname) {
		return getPath(getRootPrs(), pathname);
	}

	/** 패스 앞 부분에 root를 제거
	 *  @param no_slash가 true이면 root 뒤의 구분자도 제거하고, false이면 구분자가 남는다 */
	public static String stripRoot(String pathname, String root, boolean no_slash) {
		String strippath = null;

		if (pathname.equals(root)) {
			// A path equal to the root maps to "" or to a lone separator.
			strippath = (no_slash ? "" : File.separator);
		} else {

			// root:end_of_path의 경계에 대한 체크한다

			int  l  = root.length();
			boolean notSeparator = false;
			// The character right after the root must be a separator, so root "/r" does not match
			// "/rx". Anything not under the root throws SecurityException.
			if ((pathname.length() > l)) {
				char ch = pathname.charAt(l);
				notSeparator = !((ch == '/') || (ch == File.separatorChar));
			}

			if (pathname.length() < l || !pathname.startsWith(root) || notSeparator)
		   		throw new SecurityException("root: " + root + "not used correctly for path " + pathname);

			// With no_slash, the separator after the root is also dropped. For example, root "/r"
			// and path "/r/x" give "x", or "/x" when no_slash is false.
			int separatorLength = (no_slash ? 1 : 0);
			strippath = pathname.substring(l + separatorLength);
		}

		return strippath;
	}

	// vfs root
	public static String getRootVfs() {
		// The property is read inside doPrivileged, so the lookup does not depend on the caller's
		// permissions. The result is null when the property is unset.
		return (String)AccessController.doPrivileged( new PrivilegedAction() {
			public Object run() { return System.getProperty("bluray.vfs.root"); } });
	}

	// bnd root
	public static String getRootBnd() {
		return (String)AccessController.doPrivileged( new PrivilegedAction() {
			public Object run() { return System.getProperty("bluray.bindingunit.root"); } });
	}

	// prs root
	public static String getRootPrs() {
		return (String)AccessController.doPrivileged( new PrivilegedAction() {
			public Object run() { return System.getProperty("dvb.persistent.root"); } });
	}

	/**
	 * This uses the same boundary rule as stripRoot but returns false instead of throwing. A path
	 * equal to the root counts as under it.
	 */
	public static boolean startsWithRoot(String path, String root) {
		boolean res = true;
		if (!path.equals(root)) {
			// root:end_of_path의 경계에 대한 체크
			int  l  = root.length();
			boolean notSeparator = false;
			if ((path.length() > l)) {
				char ch = path.charAt(l);
				notSeparator = !((ch == '/') || (ch == File.separatorChar));
			}
			if (path.length() < l || !path.startsWith(root) || notSeparator)
		   		res = false;
		}
		return res;
	}

	public static boolean isPrsPath(String path) {
		boolean res = false;
		String root = getRootPrs();

		// A null path or an unset root property gives false.
		if (path != null && (root != null) ) {
			res = startsWithRoot(path, root);
		}

		return res;
	}

	public static boolean isBndPath(String path) {
		boolean res = false;
		String root = getRootBnd();

		if (path != null && (root != null) ) {
			res = startsWithRoot(path, root);
		}

		return res;
	}

	private static final boolean isDiscId(String fs) {

		if (fs.length() != AppInfo.DISC_ID_LENGTH)
			return false;

		try {
			// 32 hex digits do not fit in a long, so they are checked in four 8-digit chunks.
			for (int i = 0; i < AppInfo.DISC_ID_LENGTH; i += 8) {
				int end = i+8;
				if (end > AppInfo.DISC_ID_LENGTH) { end = AppInfo.DISC_ID_LENGTH; }
				Long.parseLong(fs.substring(i, end), 16);
			}
		} catch (NumberFormatException e) {
			return false;
		}

		return true;
	}

	public static final String getDiscIDFromPath(String fs) {
		String discID = null;
		int prefixIndex = fs.indexOf(JarInfo.MOUNT_POINT_PREFIX);
		int start = prefixIndex + JarInfo.MOUNT_POINT_PREFIX.length();
		if (prefixIndex > -1) {
			int end = fs.indexOf(File.separator, start);
			// Returns the segment right after MOUNT_POINT_PREFIX, up to the next separator. It
			// returns null if there is no prefix, no following separator, or the segment is not a
			// disc ID.
			if (end < fs.length() && end > -1) {
				String id = fs.substring(start, end);
				if (isDiscId(id)) {
					discID = id;
				}
			}
		}
		return discID;
	}
}
