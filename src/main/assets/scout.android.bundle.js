// Scout: the page side of auto sign-in, served by the tower and loaded by
// mobile_contentscript.bundle.js, which leaves the passcard and pattern to replay on the page
// (window.pwmCurrentPasscard, window.pwmCurrentPattern). It finds the login form's fields (by the
// site's pattern, else the password input and the text input before it), fills the account and
// password, submits when asked, and reports to the app through JSInterface.postMessage with the
// nonce of its script element. With no passcard and "reprobe" set, it reports the page's fields.
(function () {
    var script = document.currentScript;
    var nonce = script ? script.nonce || script.getAttribute('nonce') : '';
    var passcard = window.pwmCurrentPasscard;
    var pattern = {};
    try {
        pattern = JSON.parse(window.pwmCurrentPattern.Pattern) || {};
    } catch (e) {
        pattern = {};
    }

    function post(cmd, arg) {
        var message = {nonce: nonce, cmd: cmd, arg: JSON.stringify(arg), reprobe: window.reprobe === true};
        window.JSInterface.postMessage(JSON.stringify(message), ':engine');
    }

    function query(selector) {
        try {
            return selector ? document.querySelector(selector) : null;
        } catch (e) {
            return null;
        }
    }

    var TEXT_INPUTS = 'input[type=text],input[type=email],input[type=tel],input:not([type])';

    function passwordInput() {
        return query(pattern.password) || query('input[type=password]');
    }

    function accountInput(password) {
        var found = query(pattern.username);
        if (found) {
            return found;
        }
        var inputs = ((password && password.form) || document).querySelectorAll(TEXT_INPUTS);
        if (!password) {
            return inputs[0] || null;
        }
        for (var i = 0; i < inputs.length; i++) {
            if (password.compareDocumentPosition(inputs[i]) & Node.DOCUMENT_POSITION_FOLLOWING) {
                break;
            }
            found = inputs[i];
        }
        return found;
    }

    function fill(input, value) {
        input.focus();
        input.value = value;
        input.dispatchEvent(new Event('input', {bubbles: true}));
        input.dispatchEvent(new Event('change', {bubbles: true}));
    }

    function submit(password) {
        var button = query(pattern.submit) || (password && password.form &&
            password.form.querySelector('button[type=submit],input[type=submit],button:not([type])'));
        if (button) {
            button.click();
        } else if (password && password.form) {
            password.form.submit();
        }
    }

    function ids(selector) {
        var list = [];
        var inputs = document.querySelectorAll(selector);
        for (var i = 0; i < inputs.length; i++) {
            list.push(inputs[i].id || inputs[i].name || '');
        }
        return list;
    }

    // fills the focused input (OperationContext.fillActiveInputWithValue)
    window.$_Pwm_fillActiveInputWithData = function (value) {
        var active = document.activeElement;
        if (active && active.tagName === 'INPUT') {
            fill(active, value);
        }
    };

    if (!passcard) {
        if (window.reprobe === true) {
            var passwords = ids('input[type=password]');
            post('probeReturn', {url: location.href, text_ids: ids(TEXT_INPUTS), password_ids: passwords,
                can_login: passwords.length > 0});
        }
        return;
    }

    // engine feedback ids: 0x100 replay, 0x10 by pattern (0 heuristic), 0x10000000 failed
    var resultID = 0x100 | (pattern.password ? 0x10 : 0);
    var password = passwordInput();
    var account = accountInput(password);
    var secret = null;
    for (var i = 0; passcard.Fields && i < passcard.Fields.length; i++) {
        if (passcard.Fields[i].type === 'password') {
            secret = passcard.Fields[i].value;
        }
    }
    var reason = 'filled';
    if (!password && !account) {
        resultID |= 0x10000000;
        reason = 'no login form';
    } else {
        if (account) {
            fill(account, passcard.Account);
        }
        if (password && secret !== null) {
            fill(password, secret);
        }
        if (passcard.submit) {
            submit(password);
        }
    }
    post('engineFeedback', {resultID: resultID, reason: reason,
        extraInfo: {siteID: passcard.siteID, location: location.href}});
})();
