package unnamed;

// Sends the billing form's entries off the UI thread.
final class BillingSubmitTask implements Runnable {

    /**
     * Kept so the worker thread can hand this form to submitBilling.
     */
    private final BillingForm form;

    BillingSubmitTask(BillingForm form) {
        this.form = form;
    }

    public void run() {
        BillingForm.submitBilling(form);
    }
}
