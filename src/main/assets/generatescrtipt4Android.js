// Script of the password generator page (kept by SplashPageActivity.loadScript as GENERATESCRIPT).
(function () {
})();
