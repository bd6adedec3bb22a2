package com.philips.bluray.io.bnd;

import com.philips.bluray.filter.StringFilter;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.io.dvb.PersistentDataArea;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.rootdigest.RootDigestMapper;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Binding Unit Data Area (ON-DISK-POOL의 루트 디렉토리)
 * Bindingunit Data Area 에의 액세스를 담당하는 클래스
 */

public final class BindingunitDataArea implements StringFilter {
	private final static String ENTNAME = BindingunitDataArea.class.getName();

	/**
	 * 매개변수를 바탕으로 하위 계층의 디렉토리를 만든다
	 *
	 * @param parentPath 매개변수. 부모의 디렉토리명
	 * @param organizationId 매개변수. 조직 ID
	 * @param discId 매개변수. 디스크 ID
	 */
	public static final void createDefaultDirs(String parentPath, int organizationId, String discId) {

		// (parentPath)/(organizationId)/(discId) 를 만든다

		String strRootDir = new StringBuffer().append(File.separator).append(parentPath).toString();
		// The organization ID is written in lowercase hex without padding, e.g. 0x1A2B gives
		// "1a2b".
		String strOrgid   = new StringBuffer().append(strRootDir).append(File.separator).append(Integer.toHexString(organizationId).toLowerCase()).toString();
		String strDiscId  = new StringBuffer().append(strOrgid).append(File.separator).append(discId).toString();

		int ret;

		// Directories are created parent first. A failure is only logged, and the deeper levels
		// are still attempted.
		ret = nCreateDir(strRootDir);
		if (ret != 0) {
			Log.error(ENTNAME, new StringBuffer().append("Failed creation of ").append("rootDir").append(strRootDir).toString());
		}

		ret = nCreateDir(strOrgid);
		if (ret != 0) {
			Log.error(ENTNAME, new StringBuffer().append("Failed creation of ").append("orgIdDir:").append(strOrgid).toString());
		}

		ret = nCreateDir(strDiscId );
		if (ret != 0) {
			Log.error(ENTNAME, new StringBuffer().append("Failed creation of ").append("discIdDir:").append(strDiscId ).toString());
			Log.error(ENTNAME, new StringBuffer().append("BU speed = ").append(System.getProperty("bluray.localstorage.level")).toString());
		}
	}

	/**
	 * Bindingunit Data Area 에 있는 credentialPath을 디렉토리를 작성한다.
	 *
	 * @param rootDigest 매개변수. BU의 디렉토리명
	 * @param credential_dir_path 매개변수. CS가 관리하는 디렉토리명
	 */
	public static final void createCredentialDirs(String rootDigest, String credential_dir_path) {
		String result = "";
		long organization_id = -1;

		if (credential_dir_path != null && credential_dir_path.length() > 0) {
			String absolute_path = new StringBuffer().append(rootDigest).append(File.separator).append(credential_dir_path).toString();
			// The last path component is dropped so that only directories are created. With no '/'
			// the result is empty and nothing is created.
			int last_slash = absolute_path.lastIndexOf("/");

			if (last_slash < 0) {
				last_slash = 0;
			}
			absolute_path = absolute_path.substring(0,last_slash);

			StringTokenizer segments = new StringTokenizer(absolute_path,"/");

			int num_dir = segments.countTokens();

			int ret;
			String str_dir;

			StringBuffer sb = new StringBuffer();

			for(int i = 0 ; i < num_dir ; i++) {
				str_dir = segments.nextToken();

				// The second directory must parse as hex within 0..0xFFFFFFFF. Otherwise the
				// method returns before creating it, but the first directory already exists by
				// then.
				if (i == 1 && str_dir != null && organization_id == -1) {
					// 두 번째 디렉토리는 16진수 조직 ID 여야 한다
					try {
						organization_id = Long.parseLong(str_dir, 16);
						if(organization_id < 0 || organization_id > 0xFFFFFFFFl) {
							organization_id = -1;
						}
					} catch (NumberFormatException e) {
						organization_id = -1;
					}

					if(organization_id == -1) {
						result = "";
						return;
					}
				}

				// Each level is created with the accumulated path, one component at a time. A
				// non-zero return is logged and the loop continues.
				sb.append(File.separator);
				sb.append(str_dir);

				ret = nCreateDir(sb.toString());
				if (ret != 0) {
					Log.error(ENTNAME, new StringBuffer().append("Failed creation of ").append("dir:").append(sb.toString()).toString());
					Log.error(ENTNAME, new StringBuffer().append("BU speed = ").append(System.getProperty("bluray.localstorage.level")).toString());
				}
			}

		} else {
			Log.warning(PersistentDataArea.class.getName(),"credential path <= 0");
		}
	}

	/**
	 * Checks access.
	 *
	 * @param pathname pathname to check.
	 * @param bufferSize buffer size.
	 *
	 * @exception SecurityException If the pathname is not under the binding unit root.
	 */

	public static final boolean checkRead(String pathname, int bufferSize) throws SecurityException{
		// This throws SecurityException if pathname is not under the binding unit root. The
		// remainder keeps its leading separator.
		String relativePath = PathFactory.stripRoot(pathname, PathFactory.getRootBnd(), false);
		String path = new java.io.File(relativePath).getPath();

		// The native check receives "/" + root digest + relative path.
		String result = RootDigestMapper.getRootDigestBUDA(relativePath, false, false);
		relativePath = new StringBuffer().append(File.separator).append(result).append(path).toString();

		return nCheckReadAccess(relativePath, bufferSize);
    }

	/**
	 * Checks access.
	 *
	 * @param pathname pathname to check.
	 * @param bufferSize buffer size.
	 *
	 * @exception SecurityException If the pathname is not under the binding unit root.
	 */

	public static final boolean checkWrite(String pathname, int bufferSize) throws SecurityException{
		boolean acc_result;
		int i = 0;
		String relativePath = PathFactory.stripRoot(pathname, PathFactory.getRootBnd(), false);
		String path = new java.io.File(relativePath).getPath();

		// Unlike checkRead, this passes true to getRootDigestBUDA and uses the native write check.
		String result = RootDigestMapper.getRootDigestBUDA(relativePath, true, false);
		relativePath = new StringBuffer().append(File.separator).append(result).append(path).toString();

		acc_result = nCheckWriteAccess(relativePath,bufferSize);

		Log.debug(ENTNAME, new StringBuffer().append("checkWrite(").append(pathname).append(", ").append(bufferSize).append(")").toString());
		// The isOrgIdDir result only appears in the log and does not affect the returned value.
		Log.debug(ENTNAME, new StringBuffer().append("isOrgId = ").append(isOrgIdDir(path, bufferSize)).toString());
		Log.debug(ENTNAME, new StringBuffer().append("result = ").append(acc_result).toString());

		return acc_result;
	}

    /**
	 * Evaluates the string to see if it should be passed through.
	 *
	 * @param file_path File path.
	 * @return true if the string should be passed through, false otherwise.
	 */
    public final boolean pass(String file_path) {
    	// A path passes this filter only when the native layer reports that it exists.
    	return nExists(file_path);
    }

	private static boolean isOrgIdDir(String path, int bufferSize) {
		int i = 0;
		// This matches "/<hex of bufferSize>" with or without a trailing separator, e.g. 255 gives
		// "/ff" or "/ff/".
		String org_path = new StringBuffer().append(File.separator).append(Integer.toHexString(bufferSize).toLowerCase()).toString();

		return (path.equals(org_path) || path.equals(new StringBuffer().append(org_path).append(File.separator).toString()));
	}

	/**
	 * Callers treat any non-zero return from nCreateDir as a failed creation.
	 */
	native static int nCreateDir(String path);
	native static boolean nCheckReadAccess(String path, int bufferSize);
	native static boolean nCheckWriteAccess(String path, int bufferSize);
	native static boolean nExists(String path);

}
