/*
 * Runs three config rule tests in the order the constructor adds them, one at a time: each child's
 * finish callback polls the next, and once the list is empty the suite posts its own passed
 * finish.
 */
package com.velsavan.ad.ui.base;

import com.velsavan.ad.ui.rules.AdmobBanRule;
import com.velsavan.ad.ui.rules.FacebookBanRule;
import com.velsavan.ad.ui.rules.NormalConfigRule;

import java.util.ArrayList;
import java.util.List;

public class ConfigTestSuite extends AdTest {
    List<AdTest> tests = new ArrayList<>();
    public ConfigTestSuite() {
        tests.add(new NormalConfigRule());
        tests.add(new AdmobBanRule());
        tests.add(new FacebookBanRule());
    }

    @Override
    public void execute() {
        notifyStarted(getClass().getName());
        runTest(nextTest());
    }

    private void runTest(final AdTest test) {
        if (test == null) {
            notifyFinished(getClass().getName(), true, "adconfig test finished.");
        } else {
            test.run(new TestCallback() {
                @Override
                public void onTestFinished(AdTest t) {
                    runTest(nextTest());
                }
            });
        }
    }

    /**
     * Consumes the list, so a second execute on the same instance finds it empty and finishes at
     * once.
     */
    AdTest nextTest() {
        return pollNext(tests);
    }
}
