package com.prilalix.index.qrcpay;

class SlideAnimatorListener implements com.c.a.a_2.a_3 {

    final MasterPayHandler owner;

    SlideAnimatorListener(MasterPayHandler owner) {
        this.owner = owner;
    }

    @Override
    public void a(com.c.a.a_2 animation) {

    }

    /**
     * Only b has an effect: it marks a message as pending on the owner's activity. a and c do
     * nothing.
     */
    @Override
    public void b(com.c.a.a_2 animation) {
        owner.activity.messagePending = true;
    }

    @Override
    public void c(com.c.a.a_2 animation) {

    }
}
