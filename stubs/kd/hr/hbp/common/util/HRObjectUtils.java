/* Stand-in for the host platform's object helpers: commons-lang3 does the work. */
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.ObjectUtils;

public class HRObjectUtils extends ObjectUtils {
}
