// Stand-in for the TutorData analytics SDK (not served by any registry): marks a method whose auto-track calls were written in by hand.
package cn.tutordata.collection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface TutorDataInstrumented {
}
