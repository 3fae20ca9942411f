// Script of the main console page (kept by SplashPageActivity.loadScript as MAINCONSOLESCRIPT).
(function () {
})();
