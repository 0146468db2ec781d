/* Stand-in for the host platform's string helpers: commons-lang3 does the work. */
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

public class HRStringUtils extends StringUtils {
}
