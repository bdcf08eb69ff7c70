// Page half of the JS bridge, injected by WVJBWebViewClient when a page finishes loading.
// Each message goes to the native side as JSON text: {handlerName?, data?, callbackId?} or {responseId, responseData}.
(function () {
    if (window.WebViewJavascriptBridge) return;
    var handlers = {}, callbacks = {}, uniqueId = 0;

    function post(message, callback) {
        if (callback) {
            var id = 'cb_' + (++uniqueId) + '_' + Date.now();
            callbacks[id] = callback;
            message.callbackId = id;
        }
        WVJBInterface.sendMessage(JSON.stringify(message));
    }

    var bridge = window.WebViewJavascriptBridge = {
        send: function (data, callback) {
            post({data: data}, callback);
        },
        callHandler: function (handlerName, data, callback) {
            if (typeof data == 'function') {
                callback = data;
                data = null;
            }
            post({handlerName: handlerName, data: data}, callback);
        },
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },
        _handleMessageFromJava: function (message) {
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) callback(message.responseData);
                return;
            }
            var handler = handlers[message.handlerName];
            if (!handler) return console.log('WebViewJavascriptBridge: no handler ' + message.handlerName);
            handler(message.data, function (responseData) {
                if (message.callbackId) post({responseId: message.callbackId, responseData: responseData});
            });
        }
    };

    var event = document.createEvent('Events');
    event.initEvent('WebViewJavascriptBridgeReady');
    event.bridge = bridge;
    document.dispatchEvent(event);
})();
