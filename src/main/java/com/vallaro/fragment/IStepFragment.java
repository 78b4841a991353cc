/*
 * Lets a fragment report which OrderStep of the ordering flow it represents.
 */
package com.vallaro.fragment;

import com.vallaro.model.DoOrder.OrderStep;

public interface IStepFragment {
    public OrderStep getFragmentStep();
}
