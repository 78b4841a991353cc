/*
 * Lists the three checkout steps with an order index and ties each step to an Android view id.
 * getByButton maps a clicked view id back to its step, and getNextSteps lists the steps from the
 * current one onward.
 */
package com.vallaro.model.DoOrder;

import com.vallaro.R;

public enum OrderStep {
    DeliveryStep(1, R.id.delivery_step),
    MenuStep(2, R.id.menu_step),
    OrderingStep(3, R.id.ordering_step);

    private int index;
    private int step;

    OrderStep(int index, int step) {
        this.index = index;
        this.step = step;
    }

    public int getStep() {
        return this.step;
    }

    public int getIndex() {
        return this.index;
    }


    /**
     * Returns null for any id other than the three step views, so callers must check the result.
     */
    public static OrderStep getByButton(int step) {
        OrderStep orderStep;
        switch (step) {
            case R.id.delivery_step:
                orderStep = DeliveryStep;
                break;
            case R.id.menu_step:
                orderStep = MenuStep;
                break;
            case R.id.ordering_step:
                orderStep = OrderingStep;
                break;
            default:
                orderStep = null;
                break;
        }

        return orderStep;
    }

    /**
     * Works from the index and includes the current step, so MenuStep (index 2) gives MenuStep and
     * OrderingStep. Passing a null step throws NullPointerException.
     */
    public static OrderStep[] getNextSteps(OrderStep currentStep) {

        OrderStep[] steps;

        if (currentStep.getIndex() == 1) {
            steps = OrderStep.values();
        } else if (currentStep.getIndex() == 2) {
            steps = new OrderStep[] {MenuStep, OrderingStep};
        } else {
            steps = new OrderStep[] {OrderingStep};
        }

        return steps;
    }

}
